/*
 * Builds a Building from loader callbacks: loadBuilding creates it with an empty floor array, then
 * each loadFloor fills the slot it names, so loadBuilding must come first and slot must lie below
 * floorCount.
 */
package com.selrolix;

final class BuildingLoaderImpl implements SelroLixCore.BuildingLoader {
    Building building;

    @Override
    public final void loadBuilding(final String buildingId, String name, final String description, final int floorCount, final int version) {
        building = new Building ();
        building.buildingId = buildingId.toLowerCase();
        building.status = 1;
        building.name = name;
        building.version = version;
        building.description = description;
        building.floors = new Floor[floorCount];
    }

    @Override
    public final void loadFloor(final String floorId, final String name, final int slot, final float width, final float height, final double[] data) {
        final Floor floor = new Floor ();
        floor.floorId = floorId.toLowerCase();
        floor.status = 1;
        floor.name = name;
        floor.level = slot;
        floor.width = width;
        floor.height = height;
        floor.coordinates = data;
        // Uses the lowercased id, so floor id F1 maps to fm_f1.png under the SDK data directory.
        floor.imagePath = LocalizationSdk.dataDir + "fm_" + floor.floorId + ".png";
        building.floors[slot] = floor;
    }
}
