/*
 * Contract for a directed link between two vertices, each named by a string.
 */
package com.dalmelix.simulation.configuration.beans;

public interface Route {
    
    void setVertexFrom(String vertexFrom);
    
    String getVertexFrom();
    
    void setVertexTo(String vertexTo);
    
    String getVertexTo(); 
    
}
