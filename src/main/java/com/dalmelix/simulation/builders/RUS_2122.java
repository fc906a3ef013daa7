package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2122: main line place11 → place12 → place13, feeder place21 → place22 → place12.
 */
public class RUS_2122 extends BinTypical {
    /**
     * Builds a main line 11→12→13, with a second scanner feeding place12 through place22. No
     * routing strategies are set, so place12's only output is 13. Only x and y are read.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {
        // Создание 5 элементов
        BinScanner place11 = new BinScanner(); // Основной приёмник
        BinConveyor place12 = new BinConveyor(); // Точка слияния
        BinConveyor place13 = new BinConveyor(); // Выход
        BinScanner place21 = new BinScanner(); // Второй приёмник
        BinConveyor place22 = new BinConveyor(); // Место, которое питает place12

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);

        // Сканеры
        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);

        place21.setScanner(true);
        place21.setVirtual(false);
        place21.setScannerNumber(2);

        setStandardDirectionsForAllExceptionCases(place11, 13); // Exception cases go to 13
        setStandardDirectionsForAllExceptionCases(place21, 21); // Exception cases go to 21

        // Соединение
        connect(place11, place12, place13);
        // This chain ends at place12, giving it two inputs: place11 and place22.
        connect(place21, place22, place12);

        // Main line in row 0: place11 (-1,0) → place12 (0,0) → place13 (1,0)
        // Feeder in row 1: place21 (-1,1) → place22 (0,1)

        positionConveyor(x, y, place11, -1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place21, -1, 1);
        positionConveyor(x, y, place22, 0, 1);

        // The list is in direction-number order: the main line first, then the feeder.
        List<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place21);
        result.add(place22);

        return result;
    }
}
