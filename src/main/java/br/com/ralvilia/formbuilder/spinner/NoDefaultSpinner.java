/*
 * Spinner that starts with no item selected and shows its prompt instead. setAdapter wraps the
 * given adapter in a dynamic proxy, then uses reflection to set both of AdapterView's selection
 * positions to INVALID_POSITION. The proxy passes every adapter call on to the wrapped adapter,
 * except getView with a negative position. That call inflates a simple spinner item holding the
 * spinner's prompt, so the closed spinner shows the prompt until the user picks an item.
 */
package br.com.ralvilia.formbuilder.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

//Spinner extension that does not select an item by default.

public class NoDefaultSpinner extends AppCompatSpinner
{
    public NoDefaultSpinner(Context context)
    {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig)
    {
        // Set adapter using proxy that provides the "Select an item" view
        super.setAdapter(newProxy(orig));

        // Real item 0 selected by default; we have to reset it
        try
        {
            // These AdapterView methods are private, so they are reached through reflection; if
            // either one cannot be found or called, setAdapter fails with a RuntimeException. The
            // next and the current position are both reset so the default selection of item 0 does
            // not take effect.
            Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, AdapterView.INVALID_POSITION);
            m = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, AdapterView.INVALID_POSITION);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    protected SpinnerAdapter newProxy(SpinnerAdapter obj)
    {
        // The proxy implements only SpinnerAdapter, so callers see no other interface of the
        // wrapped adapter through it.
        return (SpinnerAdapter)Proxy.newProxyInstance(obj
                .getClass().getClassLoader(),
                new Class[]{SpinnerAdapter.class},
                new SpinnerAdapterProxy(obj));
    }

    protected class SpinnerAdapterProxy implements InvocationHandler
    {
        protected SpinnerAdapter obj;
        protected Method getView;

        protected SpinnerAdapterProxy(SpinnerAdapter obj)
        {
            this.obj = obj;
            try
            {
                // Looked up once here so that invoke can pick out getView calls with a plain
                // equals check.
                this.getView = SpinnerAdapter.class.getMethod(
                        "getView", int.class, View.class, ViewGroup.class);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] args)
                throws Throwable
        {
            try
            {
                // Only getView with a position below zero goes to the local getView; every other
                // call, including getDropDownView, is invoked on the wrapped adapter.
                return m.equals(getView) && (Integer)(args[0]) < 0 ? getView((Integer)args[0], (View)args[1], (ViewGroup)args[2]) : m.invoke(obj, args);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the reflective wrapper so the wrapped adapter's own exception reaches
                // the caller.
                throw e.getTargetException();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        protected View getView(int position, View convertView, ViewGroup parent) throws IllegalAccessException
        {
            if (position < 0)
            {
                // Uses the enclosing spinner's context and prompt; the inflated view is created
                // fresh each time, and convertView is not reused.
                final TextView v = (TextView)((LayoutInflater)
                        getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
                v.setText(getPrompt());
                return v;
            }

            return obj.getView(position, convertView, parent);
        }
    }
}
