package br.com.ralvilia.api.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * ORMLite row in the "Tracks" table. Its positions are rows of their own, pointing back through
 * trackId.
 */
@DatabaseTable(tableName = "Tracks")
public class Track implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private Integer id;

    private List<Position> positions;

    public Integer getId() {
        return id;
    }

    public void setPositions(List<Position> positions) {
        this.positions = positions;
    }
}
