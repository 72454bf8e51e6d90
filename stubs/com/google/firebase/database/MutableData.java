// Local stand-in for the Firebase Realtime Database MutableData: the value a transaction handler
// reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return ValueMapper.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.fromNode(node, valueType);
    }

    public void setValue(Object value) {
        node = ValueMapper.toNode(value);
    }
}
