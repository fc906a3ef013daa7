/*
 * Builds a fixed five-element bin layout for one function point: two real scanners, at direction
 * numbers 11 and 12, and conveyors at 13, 22 and 23. Scanner 11 is connected with 12, 22 and 23,
 * and scanner 12 with 13. Scanner 12 then gets its own routing and all five are positioned on the
 * base class's grid.
 */
package com.dalmelix.simulation.builders;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;
import com.dalmelix.simulation.entities.BinConveyor;
import com.dalmelix.simulation.entities.BinRoutingStrategy;
import com.dalmelix.simulation.entities.BinScanner;

import java.util.ArrayList;
import java.util.List;

public class PJ_KOM_1111 extends BinTypical {

    @Override
    protected List<Entity> buildSpecificProperties(Core core, double x, double y, int system, int functionPoint, String fpName) {
        BinScanner place11 = new BinScanner();
        BinScanner place12 = new BinScanner();
        BinConveyor place13 = new BinConveyor();
        BinConveyor place22 = new BinConveyor();
        BinConveyor place23 = new BinConveyor();
        
        place11.setDirectionNumber(11);
        place12.setDirectionNumber(12);
        place13.setDirectionNumber(13);
        place22.setDirectionNumber(22);
        place23.setDirectionNumber(23);
               
        
        place11.setScanner(true);
        place12.setScanner(true);
        place11.setVirtual(false);
        place12.setVirtual(false);
        
        place11.setScannerNumber(1);
        place12.setScannerNumber(2);

        setStandardDirectionsForAllExceptionCases(place11, 11);
        setStandardDirectionsForAllExceptionCases(place12, 23);
        connect(place11, place12, place22, place23);
        connect(place12, place13);
        // Clearing after the standard-direction call and the connects means place12 keeps only the
        // two strategies added below. Its default port becomes -1.
        place12.setDefaultOutputPort(-1);
        place12.getRoutingStrategies().clear();
        place12.getRoutingStrategies().add(new BinRoutingStrategy("13", 1));
        place12.getRoutingStrategies().add(new BinRoutingStrategy("23", 0));
        
        // The last two arguments are grid offsets: 11, 12 and 13 share column 0 at rows 1, 0 and
        // -1, and 22 and 23 are in column 1 at rows 0 and 1.
        positionConveyor(x,y,place11,0,1);
        positionConveyor(x,y,place12,0,0);
        positionConveyor(x,y,place13,0,-1);
        positionConveyor(x,y,place22,1,0);
        positionConveyor(x,y,place23,1,1);
        
        // The returned list keeps the same order as the direction numbers: 11, 12, 13, 22, 23.
        List<Entity> res=new ArrayList<>();
        res.add(place11);
        res.add(place12);
        res.add(place13);
        res.add(place22);
        res.add(place23);
        
        return res;
    }
    
}
