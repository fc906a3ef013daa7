/*
 * Builds a four-place Y merge in which two entries, place11 and place21, both end at place12, with
 * place21 passing through place22 first. The entries are BinScanner objects, but scanning is
 * switched off on both, and each is forced to direction 12. Three connect calls define the joins,
 * and the places are positioned around (x, y) and returned in one list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для построения двух-канальной Y-образной склейки по типу 2110.
 * 
 * Архитектура:
 * - placePP_11 → placePP_12
 * - placePP_21 → placePP_22
 * - placePP_22 → placePP_12
 */
public class RUS_2110 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint,
            String fpName) {
        // Создание 4 элементов
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinScanner place21 = new BinScanner();
        BinConveyor place22 = new BinConveyor();

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);

        // Настройка сканера
        place11.setScanner(false);
        place11.setVirtual(false);

        place21.setScanner(false);
        place21.setVirtual(false);

        // Y-design: both 11 and 21 are forced to 12
        place11.setForceDirection(12);
        place21.setForceDirection(12);

        // Соединение
        connect(place11, place12);
        connect(place21, place22);
        connect(place22, place12);

        // Позиционирование
        // Y-design: 11 (0,-1) + 21 (1,1) -> 22 (1,0) -> 12 (0,0)
        positionConveyor(x, y, place11, 0, -1);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place22, 1, 0);
        positionConveyor(x, y, place21, 1, 1);

        // Сбор
        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place21);
        result.add(place22);

        return result;
    }
}
