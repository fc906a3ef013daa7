package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для построения склейки с разветвлением на два выхода.
 * 
 * Архитектура:
 * - place11 → place12
 * - place12 → place22 (порт 0, код 22)
 * - place12 → place32 (порт 1, код 32)
 */
public class RUS_1311 extends BinTypical {
    /**
     * Builds four places: a virtual scanner feeding place12, which splits to place22 and place32.
     * Only x and y are read.
     */
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {
        // Создание 4 элементов
        BinScanner place11 = new BinScanner(); // Приёмник
        BinConveyor place12 = new BinConveyor(); // Центр
        BinConveyor place22 = new BinConveyor(); // Выход 22
        BinConveyor place32 = new BinConveyor(); // Выход 32

        // Настройка
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place22.setDirectionNumber(22);
        place32.setDirectionNumber(32);

        // Настройка сканера
        place11.setScanner(true);
        // Unlike every other scanner in these builders, place11 is virtual.
        place11.setVirtual(true);
        place11.setScannerNumber(1);
        setStandardDirectionsForAllExceptionCases(place11, 12); // default to center

        // Соединение
        connect(place11, place12);
        // place12 has TWO outputs: 22 and 32
        connect(place12, place22);
        connect(place12, place32);
        // Routing: code 22 → port 0, code 32 → port 1
        place12.setDefaultOutputPort(-1);
        // clear() drops any preset strategies. There is no "*" entry, so only codes 22 and 32 have
        // a rule.
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(
                new BinRoutingStrategy("22", 0));
        place12.getRoutingStrategies().add(
                new BinRoutingStrategy("32", 1));

        // Позиционирование — place11 left of place12, outputs in column 1
        positionConveyor(x, y, place11, 0, 1);
        positionConveyor(x, y, place12, 1, 1);
        positionConveyor(x, y, place22, 1, 0);
        positionConveyor(x, y, place32, 1, 2);

        // Сбор
        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place22);
        res.add(place32);

        return res;
    }
}
