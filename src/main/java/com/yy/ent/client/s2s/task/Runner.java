/*
 * Holds an S2SServiceAsync and a name, both set in the constructor. Its run method has an empty
 * body, so running it does nothing.
 */
package com.yy.ent.client.s2s.task;

import com.yy.ent.client.s2s.service.S2SServiceAsync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Runner implements Runnable  {
    private static Logger log = LoggerFactory.getLogger(Runner.class);
    private S2SServiceAsync s2SServiceAsync;
    private String name;

    public Runner(S2SServiceAsync s2SServiceAsync,String name){
        this.s2SServiceAsync = s2SServiceAsync;
        this.name = name ;
    }
    @Override
    public void run() {
    }
}
