/*
 * Registry that JAXB uses to create each bound class of this package. A JAXBContext built for the
 * package finds this class by its annotation. Each create method returns a new instance whose
 * fields are still null, or zero for primitives. Callers can also use it to build objects for
 * marshalling, filling them through the setters and the live lists.
 */
package com.dalmelix.simulation.importer.jsim.content;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    /**
     * The public no-argument constructor lets JAXB instantiate the registry reflectively.
     */
    public ObjectFactory() {
    }

    /**
     * The returned Jsimdata keeps its geometry list null until getGeometries creates it.
     */
    public Jsimdata createJsimdata() {
        return new Jsimdata();
    }

    public Geometry createGeometry() {
        return new Geometry();
    }

    public Conveyor createConveyor() {
        return new Conveyor();
    }

    public Conveyors createConveyors() {
        return new Conveyors();
    }

    public ConveyorStops createConveyorStops() {
        return new ConveyorStops();
    }

    public ConveyorLocation createConveyorLocation() {
        return new ConveyorLocation();
    }

    public ConveyorSensor createConveyorSensor() {
        return new ConveyorSensor();
    }

    public ConveyorDiverters createConveyorDiverters() {
        return new ConveyorDiverters();
    }

    public ConveyorDiverter createConveyorDiverter() {
        return new ConveyorDiverter();
    }

    public Sensors createSensors() {
        return new Sensors();
    }

    public Stop createStop() {
        return new Stop();
    }

    public ConveyorSensors createConveyorSensors() {
        return new ConveyorSensors();
    }

    public ConveyorGap createConveyorGap() {
        return new ConveyorGap();
    }

    public ConveyorGaps createConveyorGaps() {
        return new ConveyorGaps();
    }

    public Locations createLocations() {
        return new Locations();
    }

    public Sensor createSensor() {
        return new Sensor();
    }

    public Location createLocation() {
        return new Location();
    }

    public Stops createStops() {
        return new Stops();
    }

    public ConveyorStop createConveyorStop() {
        return new ConveyorStop();
    }

    public ConveyorLocations createConveyorLocations() {
        return new ConveyorLocations();
    }

    public Cabinets createCabinets() {
        return new Cabinets();
    }

    public Cabinet createCabinet() {
        return new Cabinet();
    }
}
