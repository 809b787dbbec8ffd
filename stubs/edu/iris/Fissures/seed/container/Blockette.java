/*
 * Small replacement for the outside library class edu.iris.Fissures.seed.container.Blockette,
 * which no registry serves; only the members the project calls.
 */
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.SeedException;

import java.util.HashMap;
import java.util.Map;

/**
 * A SEED blockette: its type number and its field values by field number. Type 999 is the fixed
 * header of a data record, with fields 1 sequence number, 2 data quality, 3 reserved, 4 station,
 * 5 location, 6 channel, 7 network (Strings), 8 record start (Btime), 9 number of samples,
 * 10 sample rate factor, 11 sample rate multiplier (Integers).
 */
public class Blockette {

    protected int type;
    protected Map<Integer, Object> fields = new HashMap<Integer, Object>();

    public Blockette(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setFieldVal(int fieldNum, Object value) {
        fields.put(fieldNum, value);
    }

    /** Returns the value of the field; throws if the blockette has no such field. */
    public Object getFieldVal(int fieldNum) throws SeedException {
        if (!fields.containsKey(fieldNum)) {
            throw new SeedException("blockette " + type + " has no field " + fieldNum);
        }
        return fields.get(fieldNum);
    }

    public String toString() {
        return "Blockette " + type + " " + fields;
    }

}
