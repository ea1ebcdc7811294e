package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Entity: a position in a level, riding and removal. Its tick does no
 * game work; it only counts the ticks that ran, so that a skipped tick can be seen.
 */
public class Entity {
    public int tickCount;
    public int ticksRun;
    private final List<Entity> passengers = new ArrayList<>();
    private Level level;
    private Entity vehicle;
    private boolean removed;
    private double x;
    private double y;
    private double z;

    public void tick() {
        ticksRun++;
    }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public boolean isPassenger() { return vehicle != null; }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }

    public void startRiding(Entity vehicle) {
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }
}
