/*
 * Collects routing results reported through SelroLixCore.RouteResult callbacks into one
 * RoutingResult. addRoute opens a new Route with its cost, and each addRouteNode appends a node to
 * the most recently added route, so a route's nodes must follow its addRoute.
 */
package com.selrolix;

import java.util.ArrayList;
import java.util.List;

final class RouteResultBuilder
  implements SelroLixCore.RouteResult
{
  RoutingResult result = new RoutingResult();

  RouteResultBuilder()
  {
    this.result.availableRoutes = new ArrayList();
    this.result.invalidPointsIDs = new ArrayList();
  }

  @Override
  public final void addInvalidPoint(int paramInt)
  {
    this.result.invalidPointsIDs.add(Integer.valueOf(paramInt));
  }

  @Override
  public final void addRoute(int paramInt, float paramFloat) {
    Route localRoute = new Route();
    localRoute.cost = paramFloat;
    this.result.availableRoutes.add(localRoute);
  }

  @Override
  public final void addRouteNode(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, double paramDouble1, double paramDouble2) {
    List localList = (List) this.result.availableRoutes;
    // Calling addRouteNode before any addRoute fails here, because the index is -1.
    Route localRoute = (Route)localList.get(-1 + this.result.availableRoutes.size());
    Route.Node localNode = localRoute.new Node();
    // The floor level is narrowed to a byte.
    localNode.floorLevel = (byte)paramInt2;
    localNode.x = paramFloat1;
    localNode.y = paramFloat2;
    localNode.latitude = paramDouble1;
    localNode.longitude = paramDouble2;
    localRoute.nodes.add(localNode);
  }
}
