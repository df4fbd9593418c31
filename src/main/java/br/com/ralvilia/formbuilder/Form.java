/*
 * Holds the ordered components of one form along with its title, action, action callback and
 * confirmation settings, all set through chained setters. Form-wide calls fan out to the
 * components: submit, reset and isValid go to every component. The focus, error and text calls
 * reach only EditTextBuilder instances, and rebind reaches EditTextBuilder and SpinnerBuilder
 * instances. Activity results are routed by request code to the picture and image builders.
 */
package br.com.ralvilia.formbuilder;

import android.content.Intent;
import android.util.Log;

import com.theartofdev.edmodo.cropper.CropImage;

import java.util.ArrayList;
import java.util.List;

public class Form {
    /**
     * Components are visited in the order they were added, in every loop below.
     */
    private final List<Component> components = new ArrayList<>();
    private String title, action;
    private Runnable actionRunnable;
    private boolean askConfirmationBeforeCancel;
    private boolean askConfirmationBeforeContinue;
    private String askConfirmationBeforeCancelText;
    private String askConfirmationBeforeContinueText;
    private String actionLabel;

    public Form setTitle(String title) {
        this.title = title;
        return this;
    }

    public Form setAction(String action) {
        this.action = action;
        return this;
    }

    public Form setActionRunnable(Runnable actionRunnable) {
        this.actionRunnable = actionRunnable;
        return this;
    }

    public Form setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
        return this;
    }

    public Form setAskConfirmationBeforeCancel(boolean askConfirmationBeforeCancel) {
        this.askConfirmationBeforeCancel = askConfirmationBeforeCancel;
        return this;
    }

    public Form setAskConfirmationBeforeContinue(boolean askConfirmationBeforeContinue) {
        this.askConfirmationBeforeContinue = askConfirmationBeforeContinue;
        return this;
    }

    public Form setAskConfirmationBeforeCancelText(String askConfirmationBeforeCancelText) {
        this.askConfirmationBeforeCancelText = askConfirmationBeforeCancelText;
        return this;
    }

    public Form setAskConfirmationBeforeContinueText(String askConfirmationBeforeContinueText) {
        this.askConfirmationBeforeContinueText = askConfirmationBeforeContinueText;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public Runnable getActionRunnable() {
        return actionRunnable;
    }

    @Deprecated
    public boolean isAskConfirmationBeforeCancel() {
        return askConfirmationBeforeCancel;
    }

    @Deprecated
    public boolean isAskConfirmationBeforeContinue() {
        return askConfirmationBeforeContinue;
    }

    @Deprecated
    public String getAskConfirmationBeforeCancelText() {
        return askConfirmationBeforeCancelText;
    }

    @Deprecated
    public String getAskConfirmationBeforeContinueText() {
        return askConfirmationBeforeContinueText;
    }

    @Deprecated
    public String getActionLabel() {
        return actionLabel;
    }

    public Form addComponent(Component component) {
        components.add(component);
        return this;
    }

    public void clearFocus() {
        for (Component component : components) {
            if (component instanceof EditTextBuilder) {
                ((EditTextBuilder) component).clearFocus();
            }
        }
    }

    /**
     * Returns true if at least one builder took the result. Every PicturesBuilder also receives
     * the crop activity's request code whatever its own code is, and several builders can handle
     * the same result.
     */
    public boolean handleRequestCode(int requestCode, Intent intent) {
        boolean handled = false;
        for (Component component : components) {
            if (component instanceof PicturesBuilder) {
                PicturesBuilder fc = (PicturesBuilder) component;
                if (requestCode == fc.getRequestCode() || requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    fc.handleRequestCode(requestCode, intent);
                    handled = true;
                }
            }
            if (component instanceof ImageViewBuilder) {
                ImageViewBuilder fc = (ImageViewBuilder) component;
                if (requestCode == fc.getRequestCode()) {
                    fc.handleRequestCode(requestCode, intent);
                    handled = true;
                }
            }
        }

        return handled;
    }

    /**
     * tag must not be null. Every EditTextBuilder whose tag equals it gets the text, and other
     * component types with that tag are skipped.
     */
    public void setText(Object tag, String text) {
        for (Component component : components) {
            if (tag.equals(component.getTag())) {
                if (component instanceof EditTextBuilder)
                    ((EditTextBuilder) component).setText(text);
            }
        }
    }

    public void rebind() {
        for (Component component : components) {
            if (component instanceof EditTextBuilder) {
                ((EditTextBuilder) component).rebind();
            }
            if (component instanceof SpinnerBuilder) {
                ((SpinnerBuilder) component).rebind();
            }
        }
    }

    public void clearErrors() {
        for (Component component : components) {
            if (component instanceof EditTextBuilder) {
                ((EditTextBuilder) component).clearErrors();
            }
        }
    }


    public void submit() {
        for (Component component : components) {
            component.submit();
        }
    }

    public void reset() {
        for (Component component : components) {
            component.reset();
        }
    }
    /**
     * Checks every component without stopping at the first failure, so each invalid field gets to
     * show its error; each failing component is logged.
     */
    public boolean isValid() {
        boolean valid = true;
        for (Component component : components) {
            if (!component.isValid()) {
                Log.d("Ralvilia", "Component isValid = " + component);
                valid = false;
            }
        }
        return valid;
    }

}
