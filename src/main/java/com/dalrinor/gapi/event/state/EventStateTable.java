package com.dalrinor.gapi.event.state;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

/**
 * An {@code ArrayList} abstraction which holds instances of {@link EventStateTuple} having similar characteristics 
 *
 * @param <T> any class which extends {@link EventStateTuple}
 */
public abstract class EventStateTable<T extends EventStateTuple> 
extends ArrayList<T> {

    private static final long serialVersionUID = -8545791206065312989L;

    /**
     * Next id for tuples that arrive without one. The first such tuple gets 1, the next 2, and so
     * on, always staying above any id already held by a stored tuple.
     */
    private int tupleSequence = 1;
    private String tableName;
    private int id;

    public EventStateTable(int id, String name) {
        this.tableName = name;
        this.id = id;
        
        // Only ids above 15 are rejected; zero and negative ids pass.
        if(id > 15) throw new IllegalArgumentException("Table ID exceeds table Limit of 15");
    }
    
    @Override
    public boolean add(T object) {
        // A null tuple is refused without throwing. A tuple already present (by its equals) is
        // reported as added but is not stored twice.
        if (object == null) return false;
        if (contains(object)) return true;
        
        // Tuples read from JSON keep their id; only those still at -1 draw from the sequence.
        if (object.getAttributeId() == -1) {
            object.setAttributeId(tupleSequence);
            tupleSequence++;
        } else if (object.getAttributeId() >= tupleSequence) {
            tupleSequence = object.getAttributeId() + 1;
        }
        
        return super.add(object);
    }
    
    @Override
    public void add(int index, T object) {
        throw new RuntimeException ("Implementation not supported");
    }
    
    @Override
    public boolean addAll(Collection<? extends T> collection){
        // Bulk adds always end in the exception thrown by add(int, T).
        add(0, null);
        return false;
    }
    
    @Override
    public boolean addAll(int index, Collection<? extends T> collection){
        add(0, null);
        return false;
    }
    
    /**
     * Method generates a {@code JSONObject} serializable representation of all {@link EventStateTuple} instances 
     * <br> <br>
     * @return String
     */
    public String toJSONString() {
        StringBuilder builder = new StringBuilder("{\"tableName\":\"" + tableName + "\", \"tableData\": [");
        if(!isEmpty()) {
            for(int  i = 0; i < size(); i++) {
                builder.append(get(i).toJSONString()).append(", ");
            }
            // Removes the separator after the last tuple, so two tuples end as "{..}, {..} ]}"
            // with only a space before the bracket.
            int index = builder.lastIndexOf(",");
            builder.replace (index, index+1, "");
            builder.trimToSize();
        }
        builder.append("]}");
        return builder.toString();
    }
    
    public String getTableName() {
        return tableName;
    }
    
    public int getId() {
        return id;
    }
    
    @Override
    public int hashCode()
    {
        return id;
    }
    
    /**
     * Equal only when the elements match, the class is the same and the ids agree. hashCode uses
     * the id alone, which equal tables always share.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass() )
            return false;
        EventStateTable other = (EventStateTable) obj;
        if ( id != other.id) return false;
        return true;
    }
    
    /**
     * Builds a tuple of this table's type from its JSON form.
     */
    public abstract T createTuple(JSONObject json);
}
