package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для построения двух-канальной Y-образной склейки по типу 2111.
 * 
 * Архитектура (конвейерная логика):
 * - placePP_11 → placePP_12
 * - placePP_21 → placePP_22
 * - placePP_22 → placePP_12
 */
public class RUS_2111 extends BinTypical {
    /**
     * Builds two inputs into place12: the plain conveyor place11 feeds it directly, and scanner
     * place21 feeds it through place22. Only x and y are read.
     */
    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint,
            String fpName) {
        // Создание 4 элементов
        BinConveyor place11 = new BinConveyor();
        BinConveyor place12 = new BinConveyor();
        BinScanner place21 = new BinScanner();
        BinConveyor place22 = new BinConveyor();

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);

        // Настройка сканера (21)
        setStandardDirectionsForAllExceptionCases(place21, 12); // Exception cases go to 12
        // place21 is the only scanner here, with scanner number 2. place11 has no scanner or
        // exception setup.
        place21.setScanner(true);
        place21.setVirtual(false);
        place21.setScannerNumber(2);

        // Соединение
        connect(place11, place12);
        // This single call chains 21→22→12, so place12 ends up with two inputs.
        connect(place21, place22, place12);

        // Позиционирование
        // 11 (-1,-1), 12 (-1,0), 21 (1,1), 22 (1,0)
        // This creates a vertical line 11-12 and a path 21-22-12
        positionConveyor(x, y, place11, -1, -1);
        positionConveyor(x, y, place12, -1, 0);
        positionConveyor(x, y, place22, 1, 0);
        positionConveyor(x, y, place21, 1, 1);

        // Сбор
        List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place21);
        result.add(place22);

        return result;
    }
}
