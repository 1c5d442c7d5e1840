package com.selrolix;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A route: an ordered list of nodes with a cost.
 *
 */
public class Route {
    float cost;
    /**
     * Never null and kept in route order. getNodeCollection exposes this same list.
     */
    ArrayList<Node> nodes = new ArrayList<Node>();

    /**
     * Package-private, so routes are built inside the SDK. Cost starts at 0.
     */
    Route() {
    }

    /**
     * Gets the cost of the route.
     *
     * @return  The cost of the route plan.
     */
    public float getCost() {
        return cost;
    }

    /**
     * Gets the node at the given index.
     *
     * @param i The index of the node.
     * @return The node at the given index.
     */
    public Node getNode(int i) {
        // An index outside 0..getNodeCount()-1 throws IndexOutOfBoundsException.
        return nodes.get(i);
    }

    /**
     * Gets the collection of the nodes objects of the calculated route.
     *
     * @return  The nodes of the route.
     */
    public Collection<Node> getNodeCollection() {
        // This is the internal list itself, so changes made through it alter the route.
        return nodes;
    }

    /**
     * Gets the number of the nodes object of the calculated route.
     *
     * @return The size of the route in term of nodes
     */
    public int getNodeCount() {
        return nodes.size();
    }

    /**
     * A point of the route, with latitude/longitude and cartesian coordinates.
     */
    public class Node {
        /**
         * An inner, non-static class, so every Node belongs to a Route instance.
         */
        byte floorLevel;
        float x, y;
        double latitude, longitude;

        Node() {
        }

        /**
         * Gets the latitude of the route point.
         *
         * @return  The latitude of the current point;
         */
        public double getLatitude() {
            return latitude;
        }

        /**
         * Gets the Longitude of the route point.
         *
         * @return  The longitude  of the current point.
         */
        public double getLongitude() {
            return longitude;
        }

        /**
         * Gets the X coordinate of the point on its floor.
         *
         * @return The X coordinate of the point.
         */
        public float getX() {
            return x;
        }
        /**
         * Gets the Y coordinate of the point on its floor.
         *
         * @return The Y coordinate of the point.
         */
        public float getY() {
            return y;
        }
        /**
         * Gets the level coordinate of the point inside the route.
         *
         * @return The level coordinate of the point.
         */
        public byte getFloorLevel() {
            return floorLevel;
        }
    }

}
