/*
 * Builds a five-place branching section. The scanner place11 feeds place12, which feeds both
 * place13 and the place22 → place23 line. buildSpecificProperties creates the places and gives
 * each the two digits of its name as its direction number. It then sets up the scanner and the
 * routing lists of place11 and place12, links the places with connect, lays them out on a grid
 * around (x, y) and returns them in one list.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс для построения ветвящейся склейки из 5 элементов по типу 1221.
 */
public class RUS_1221 extends BinTypical {
    @Override
    protected List<Entity> buildSpecificProperties(
            Core core,
            double x, double y,
            int system,
            int functionPoint,
            String fpName) {
        // Создание 5 элементов
        BinScanner place11 = new BinScanner();
        BinConveyor place12 = new BinConveyor();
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
        // The scanner's exception cases are given direction 23, the last place on the place22
        // branch.
        setStandardDirectionsForAllExceptionCases(place11, 23);

        // Настройка стратегий маршрутизации
        place11.setDefaultOutputPort(-1);
        // The list is cleared first, so place11 ends up with the single "*" rule on port 0. Each
        // place that gets a rule list here has its default port set to -1 first.
        place11.getRoutingStrategies().clear();
        place11.getRoutingStrategies().add(new BinRoutingStrategy("*", 0));
        
        place12.setDefaultOutputPort(-1);
        place12.getRoutingStrategies().clear();
        // place12 holds exactly two rules: code "13" maps to port 0 and the "*" entry to port 1.
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 0));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("*", 1));

        // Соединение
        connect(place11, place12, place13);
        connect(place12, place22, place23);

        // Позиционирование
        positionConveyor(x, y, place11, -1, 0);
        positionConveyor(x, y, place12, 0, 0);
        positionConveyor(x, y, place13, 1, 0);
        positionConveyor(x, y, place22, 0, -1);
        positionConveyor(x, y, place23, -1, -1);

        // Сбор
        List<Entity> res = new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place22);
        res.add(place23);

        return res;
    }
}
