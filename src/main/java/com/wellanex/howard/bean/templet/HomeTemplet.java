/*
 * Enum mapping integer type ids to named home layout kinds, each constant storing an id and a name
 * equal to its constant name. getType turns a numeric id back into a constant by comparing it with
 * each constant's id in turn, and it returns null for any id not listed, so callers must handle
 * null. The ids are neither consecutive nor in declaration order, so ordinal() does not match
 * findById().
 */
package com.wellanex.howard.bean.templet;

public enum  HomeTemplet {

    Ad(1,"Ad"),
    Menu(2,"Menu"),
    TextScroll(9,"TextScroll"),

    WillHead(10,"WillHead"),
    WillOpen(12,"WillOpen"),

    AllHead(15,"AllHead"),
    AllType(16,"AllType"),

    FlowList(3,"FlowList"),
    HeadView(6,"HeadView");

    private int id;
    private String name;
    HomeTemplet(int id,String name){
        this.id = id;
        this.name = name;
    }

    /**
     * getType(12) passes the checks for 1, 2, 3, 6, 9 and 10 and returns WillOpen, while
     * getType(4) matches nothing and returns null.
     */
    public static HomeTemplet getType(int id){
        return id == Ad.id ? Ad :
                id == Menu.id ? Menu :
                        id == FlowList.id ? FlowList :
                                id == HeadView.id ? HeadView :
                                        id == TextScroll.id ? TextScroll :
                                                id == WillHead.id ? WillHead :
                                                        id == WillOpen.id ? WillOpen :
                                                        id == AllHead.id ? AllHead :
                                                        id == AllType.id ? AllType:

                                                                null;
    }

    /**
     * Despite the find prefix, both accessors just return the stored field without searching.
     */
    public int findById(){
        return id;
    }
    public String findByName(){
        return name;
    }
}
