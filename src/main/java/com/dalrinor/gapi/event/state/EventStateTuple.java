package com.dalrinor.gapi.event.state;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basic building block of all {@link EventState} content. The class represents an entry in the DB . The subclass  
 * {@link EventState} table extends such objects 
 *
 */
public abstract class EventStateTuple {
    
    /**
     * -1 marks a tuple with no id yet; EventStateTable.add replaces it from its sequence.
     */
    private int attributeId = -1;
    
    public EventStateTuple(JSONObject json) {
        // Expects an object whose key is the numeric id and whose value holds the fields, e.g.
        // {"3":{...}}. Only the first key is read, and a null json keeps the id at -1.
        if (json != null) {
            Iterator<?> iterator = json.keys();
            Object value = iterator.next();
            attributeId = Integer.parseInt(value.toString());
            try {
                init(json.getJSONObject(value.toString()));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        
    }
    
    /**
     * Method generates a {@code JSONObject} serializable representation of the tuple 
     * <br><br>
     * @return String 
     */
    public String toJSONString() {
        // Produces the same shape the constructor reads.
        return "{\"" + attributeId + "\":{" + getJSONRepresentation() + "}}";
    }
    
    public int getAttributeId() {
        return attributeId;
    }
    
    /**
     * Package-private, so ids are assigned only inside this package, as EventStateTable.add does.
     */
    void setAttributeId(int id) {
        attributeId = id;
    }
    
    protected abstract void init(JSONObject json);
    protected abstract String getJSONRepresentation ();

}
