package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_2120: place11 → place12 → place13, place21 → place22 → place12.
 * Both place11 and place21 are forced to 13.
 */
public class RUS_2120 extends BinTypical {
    /**
     * Builds a main line 11→12→13, also fed by 21→22 at place12. Only x and y are read.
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
        BinScanner place21 = new BinScanner(); // Второй приёмник
        BinConveyor place12 = new BinConveyor(); // Точка слияния
        BinConveyor place22 = new BinConveyor();
        BinConveyor place13 = new BinConveyor(); // Выход

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place21.setDirectionNumber(21);
        place22.setDirectionNumber(22);

        // Сканер и силовое перенаправление
        place11.setScanner(false);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        place11.setForceDirection(13);

        place21.setScanner(false);
        place21.setVirtual(false);
        place21.setScannerNumber(2);
        place21.setForceDirection(13);

        // Соединение
        connect(place11, place12, place13);
        // This chain ends at place12, which gives place12 two inputs: place11 and place22.
        connect(place21, place22, place12);

        // Main line in column 0: rows -1 (place11), 0 (place12), 1 (place13)
        positionConveyor(x, y, place11, 0, -1);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 0, 1);
        // Feeder line at col -1
        positionConveyor(x, y, place21, -1, -1);
        positionConveyor(x, y, place22, -1, 0);

        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place21);
        res.add(place22);
        return res;
    }
}
