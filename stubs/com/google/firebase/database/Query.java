// Stand-in for Firebase Realtime Database's Query: a location plus optional orderByChild/equalTo.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;
    final Object equal;

    Query(FirebaseDatabase db, String path, String orderBy, Object equal) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    public Query orderByChild(String field) {
        return new Query(db, path, FirebaseDatabase.join(field, ""), equal);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    /** The value this query sees of a child: its key without orderByChild, else the ordered field. */
    private Object sortValue(String key, Object child) {
        return orderBy == null ? key : FirebaseDatabase.at(child, orderBy);
    }

    /** The node at this location, keeping only the children that match equalTo if one is set. */
    Object view(Object node) {
        if (equal == null || !(node instanceof Map)) return node;
        Map<String, Object> m = FirebaseDatabase.newNode();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (equal.equals(sortValue(e.getKey(), e.getValue()))) m.put(e.getKey(), e.getValue());
        }
        return m.isEmpty() ? null : m;
    }

    /** The child keys of a view in this query's order. */
    List<String> order(Object view) {
        if (!(view instanceof Map)) return new ArrayList<>();
        final Map<String, Object> m = (Map<String, Object>) view;
        List<String> keys = new ArrayList<>(m.keySet());
        if (orderBy != null) {
            keys.sort((a, b) -> {
                int c = FirebaseDatabase.compareValues(sortValue(a, m.get(a)), sortValue(b, m.get(b)));
                return c != 0 ? c : FirebaseDatabase.compareKeys(a, b);
            });
        }
        return keys;
    }
}
