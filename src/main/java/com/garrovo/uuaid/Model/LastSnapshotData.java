/*
 * Holds two lists of maps, one with Object values and one with String values, both starting empty.
 */
package com.garrovo.uuaid.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LastSnapshotData {

    List<Map<String ,Object>> list = new ArrayList<>();
    List<Map<String,String>> car_list = new ArrayList<>();
    public LastSnapshotData(){

    }
    /**
     * The constructors store the passed lists themselves, not copies, so later changes made by the
     * caller show up here.
     */
    public LastSnapshotData(List<Map<String,Object>> list_map){
        this.list = list_map;
    }
    public LastSnapshotData(List<Map<String,Object>> list_map,List<Map<String,String>> arr_car){
        this.list = list_map;
        this.car_list = arr_car;
    }
    public List<Map<String,String>> getArr_car() {
        return car_list;
    }

    public void setArr_car(List<Map<String,String>> arr_car) {
        // Copies the argument before the clear, so the list this getter returned can be passed
        // back. A null argument throws before the clear.
        arr_car = new ArrayList<>(arr_car);
        this.car_list.clear();
        for(int i=0;i<arr_car.size();i++){
            car_list.add(arr_car.get(i)) ;
        }
    }
    public List<Map<String,Object>> getList_map() {
        return list;
    }

    /**
     * Copies the argument first, then empties and refills the existing list, so a list returned
     * earlier by getList_map keeps the same identity and sees the new contents.
     */
    public void setList_map(List<Map<String,Object>> list_map) {
        list_map = new ArrayList<>(list_map);
        this.list.clear();
        for(int i=0;i<list_map.size();i++){
            list.add(list_map.get(i)) ;
        }
    }


}
