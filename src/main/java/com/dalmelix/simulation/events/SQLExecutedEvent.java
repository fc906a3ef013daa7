package com.dalmelix.simulation.events;

import java.util.List;

import com.dalmelix.simulation.core.Event;
import com.dalmelix.simulation.entities.ISQLHandler;

/**
 * Hands the result (or the error) of an SQL statement run in a worker thread back to its handler.
 */
public class SQLExecutedEvent extends Event {

    private static final long serialVersionUID = 1L;

    protected List<Object[]> result;

    protected String error;

    protected ISQLHandler handler;

    public SQLExecutedEvent() {
    }

    public SQLExecutedEvent(long time, List<Object[]> result, String error, ISQLHandler handler) {
        super(time);
        this.result = result;
        this.error = error;
        this.handler = handler;
    }

    @Override
    public void onEvent() {
        handler.onSQLExecuted(result, error);
    }

    /**
     * The result rows hold arbitrary JDBC objects, so the event is not written into runtime states.
     */
    @Override
    public boolean isRuntimeSerializable() {
        return false;
    }

    public List<Object[]> getResult() {
        return result;
    }

    public void setResult(List<Object[]> result) {
        this.result = result;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public ISQLHandler getHandler() {
        return handler;
    }

    public void setHandler(ISQLHandler handler) {
        this.handler = handler;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [time=" + time + ", order=" + order + ", created=" + created
                + ", handler=" + handler + ", error=" + error + "]";
    }
}
