package com.selrolix;

import java.util.Collection;

/**
 *A RoutingResult is a simple container of the invalid points collection and of alternative routes.
 */

public class RoutingResult {
    /**
     * Null unless set inside the package. Both getters return the stored collections as they are.
     */
    Collection<Integer> invalidPointsIDs;
    Collection<Route> availableRoutes;

    RoutingResult() {
    }

    /**
     * Gets the collection of the alternative routes.
     *
     * @return  The possible routes.
     */
    public Collection<Route> getAvailableRoutes() {
        return availableRoutes;
    }

    /**
     * Gets the ids of the invalid points.
     *
     * @return  The list of the invalid points.
     */
    public Collection<Integer> getInvalidPointsIDs() {
        return invalidPointsIDs;
    }
}
