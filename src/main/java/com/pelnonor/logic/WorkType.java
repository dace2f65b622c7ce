/*
 * Gives each work kind a numeric id and a work ratio, and indexes the kinds by id so that
 * getWorkById can map a stored id back to its kind. An unknown id returns null.
 */
package com.pelnonor.logic;

import java.util.HashMap;

public enum WorkType {
    FINISHED(-1, 0),
    MINING(0, 5),
    FELLING(1, 5),
    FISHING(2, 2),
    BUILDING(3, 5),
    CRAFTING(4, 1000),
    SIEGE(5, 50);
    
    private static HashMap<Integer, WorkType> workById = new HashMap<Integer, WorkType>(values().length);
    private int id;
    private int workRatio;
    
    WorkType(int id, int workRatio) {
        this.id = id;
        this.workRatio = workRatio;
    }
    
    public int getId() {
        return id;
    }
    
    public int getWorkRatio() {
        return workRatio;
    }
    
    public static WorkType getWorkById(int id) {
        return workById.get(id);
    }
    
    static  {
        WorkType[] types = values();
        for(WorkType workType : types) {
            workById.put(workType.getId(), workType);
        }
    }
}
