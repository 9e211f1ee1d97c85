package com.dramenex.game.bouncyball;

/**
 * Registered observers receive timeout() with an int id.
 */
public interface EventObserver {
    void register(MyObserver obj);
    void unregister(MyObserver obj);
    void notifyObservers(int id);

    public interface MyObserver {
        /**
         * this method is to notify observer
         */
        void timeout(int id);
    }
}
