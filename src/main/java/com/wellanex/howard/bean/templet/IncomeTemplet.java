/*
 * Enum of two kinds, Head with id 9 and Body with id 6. getType maps an id back to its constant
 * and returns null for any other id, and findById and findByName return the stored values.
 */
package com.wellanex.howard.bean.templet;

public enum  IncomeTemplet {


    Head(9,"Head"),
    Body(6,"Body");

    private int id;
    private String name;
    IncomeTemplet(int id,String name){
        this.id = id;
        this.name = name;
    }

    public static IncomeTemplet getType(int id){
        return id == Head.id ? Head :
                id == Body.id ? Body :
                        null;

    }

    public int findById(){
        return id;
    }
    public String findByName(){
        return name;
    }
}
