// Stand-in for Firebase Realtime Database's Transaction.
package com.google.firebase.database;

/**
 * Firebase's Transaction.abort() is absent here; success(null) gives a Result that does not
 * commit.
 */
public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }

        public boolean isSuccess() {
            return data != null;
        }
    }

    public static Result success(MutableData data) {
        return new Result(data);
    }
}
