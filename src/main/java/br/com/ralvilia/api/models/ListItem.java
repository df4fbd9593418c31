package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * ORMLite row in the "ListItems" table: one entry of a named list of an account (for example the
 * form templates of the list "forms"). The account and list name are stamped locally.
 */
@DatabaseTable(tableName = "ListItems")
public class ListItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField(index = true)
    private String account;

    @DatabaseField(index = true)
    private String listName;

    @DatabaseField
    private String code;

    @DatabaseField
    private String value;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private HashMap<String, Object> data;

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public HashMap<String, Object> getData() {
        return data;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    @Override
    public String toString() {
        return "ListItem{listName='" + listName + "', code='" + code + "', value='" + value + "'}";
    }
}
