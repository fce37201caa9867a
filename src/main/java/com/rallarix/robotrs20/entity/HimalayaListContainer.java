/*
 * Holds HimalayaListEntity items in a public, mutable list that addEntity appends to in call
 * order.
 */
package com.rallarix.robotrs20.entity;

import java.util.ArrayList;
import java.util.List;

public class HimalayaListContainer {

    public List<HimalayaListEntity> entities = new ArrayList<>();

    public void addEntity(HimalayaListEntity entity) { entities.add(entity); }
}
