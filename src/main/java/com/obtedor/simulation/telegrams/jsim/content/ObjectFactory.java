package com.obtedor.simulation.telegrams.jsim.content;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory{

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.obtedor.simulation.telegrams.jsim.content
     * 
     */
    public ObjectFactory() {
        
    }

    /**
     * Create an instance of {@link Update }
     * 
     */
    public Update createUpdate() {
        // Each call returns a new, empty instance whose fields are all null.
        return new Update();
    }

    /**
     * Create an instance of {@link Size }
     * 
     */
    public Size createSize() {
        return new Size();
    }

    /**
     * Create an instance of {@link Color }
     * 
     */
    public Color createColor() {
        return new Color();
    }

    /**
     * Create an instance of {@link KeepAlive }
     * 
     */
    public KeepAlive createKeepAlive() {
        return new KeepAlive();
    }

    /**
     * Create an instance of {@link Box }
     * 
     */
    public Box createBox() {
        return new Box();
    }

    /**
     * Create an instance of {@link Quit }
     * 
     */
    public Quit createQuit() {
        return new Quit();
    }

}
