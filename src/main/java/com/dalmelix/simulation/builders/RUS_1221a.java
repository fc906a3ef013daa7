/*
 * Builds a five-place branch: the scanner place11 feeds the centre place12, which continues to
 * place13 and also to place22 → place23. The places are created and numbered after their names,
 * joined with two connect calls, laid out on a grid around (x, y) and returned in one list. No
 * routing rules are set in this builder.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * RUS_1221a — ветвящаяся склейка из 5 элементов.
 * 
 * Архитектура:
 * - place11 → place12 → place13
 * - place12 → place22 → place23
 */
public class RUS_1221a extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {
        // Создание 5 элементов
        BinScanner place11 = new BinScanner(); // Сканер на входе
        BinConveyor place12 = new BinConveyor(); // Центральный узел
        BinConveyor place13 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);

        // Настройка сканера
        place11.setScanner(true);
        place11.setVirtual(false);
        place11.setScannerNumber(1);
        // The scanner's exception cases get direction 11, the scanner's own number.
        setStandardDirectionsForAllExceptionCases(place11, 11);

        // Соединение
        connect(place11, place12, place13);
        connect(place12, place22, place23);

        // Позиционирование
        positionConveyor(x, y, place11, 0, 1);
        positionConveyor(x, y, place12, 1, 1);
        positionConveyor(x, y, place13, 2, 1);
        positionConveyor(x, y, place22, 1, 0);
        positionConveyor(x, y, place23, 2, 0);

        // Сбор
        ArrayList<Entity> result = new ArrayList<>();
        result.add(place11);
        result.add(place12);
        result.add(place13);
        result.add(place22);
        result.add(place23);

        return result;
    }
}
