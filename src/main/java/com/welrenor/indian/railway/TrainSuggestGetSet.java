package com.welrenor.indian.railway;

/**
 * One train suggestion: the train's name and the "number - name" label shown in the dropdown.
 */
public class TrainSuggestGetSet {
    String trainName, name;

    public TrainSuggestGetSet(String trainName, String name) {
        this.trainName = trainName;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
