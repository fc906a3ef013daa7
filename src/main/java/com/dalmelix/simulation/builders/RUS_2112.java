/*
 * Builds a three-place Y merge in which two scanners, place11 and place21, each link straight into
 * place12. Both scanners are non-virtual and carry their own scanner numbers, 1 and 2. Each sends
 * its exception cases to its own direction number. The three places are positioned around (x, y)
 * and returned in one list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для построения двух-канальной Y-образной склейки по типу 2112.
 * 
 * Архитектура:
 * - placePP_11 → placePP_12
 * - placePP_21 → placePP_12
 * 
 * ```
 * [11]  \
 *          -> [12]
 * [21]  /
 * ```
 */
public class RUS_2112 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint,
            String fpName) {
        // Создание 3 элементов
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
        BinScanner place21 = new BinScanner();
        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place21.setDirectionNumber(21);
        // Настройка сканера (11)
        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        // Настройка сканера (21)
        place21.setScanner(true);
        place21.setVirtual(false);
        place21.setScannerNumber(2);

        // The target of each call is the scanner's own number: 11 for place11 and 21 for place21.
        setStandardDirectionsForAllExceptionCases(place11, 11); // Exception cases go to 11
        setStandardDirectionsForAllExceptionCases(place21, 21); // Exception cases go to 21

        // Соединение
        connect(place11, place12);
        connect(place21, place12);

        // Позиционирование
        positionConveyor(x, y, place11, 1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place21, 0, 1);

        // Сбор
        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place21);

        return result;
    }
}
