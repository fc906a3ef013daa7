/*
 * Configuration record for one route between two named vertices, with a fixed cost and an
 * upper-cased record type.
 */
package com.dalmelix.simulation.configuration.beans;

public class RouteBean extends AbstractBean implements Route {
    
    public static final String RECORDTYPE = "RouteCfg0001";
    
    /**
     * Static and shared by every instance, so getCosts returns 1 for every route.
     */
    private static final double COSTS = 1;  
    
    private String vertexFrom;
    private String vertexTo;    

    @Override
    public String getRecordType() {
        // Callers get the upper-cased form, so a direct equals against RECORDTYPE on the returned
        // value would not match.
        return RECORDTYPE.toUpperCase();
    }

    public double getCosts() {
        return COSTS;
    }
    
    @Override
    public void setVertexFrom(String vertexFrom) {
        this.vertexFrom = vertexFrom;
    }

    @Override
    public String getVertexFrom() {
        return vertexFrom;
    }

    @Override
    public void setVertexTo(String vertexTo) {
        this.vertexTo = vertexTo;
    }

    @Override
    public String getVertexTo() {
        return vertexTo;
    }
    
}
