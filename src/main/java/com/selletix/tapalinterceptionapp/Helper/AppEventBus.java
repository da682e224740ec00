/*
 * Process-wide singleton Observable; broadcast marks it changed and then synchronously notifies
 * every registered observer with the message while holding the instance lock.
 */
package com.selletix.tapalinterceptionapp.Helper;

import java.util.Observable;

public class AppEventBus extends Observable{

    private static AppEventBus instance = new AppEventBus();

    private AppEventBus(){

    }

    public static AppEventBus getInstance(){
        return instance;
    }

    public void broadcast(Object message){
        synchronized (this){
            setChanged();
            notifyObservers(message);
        }
    }
}
