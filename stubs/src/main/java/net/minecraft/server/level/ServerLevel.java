package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel: holds its entities and ticks them. */
public class ServerLevel extends Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
    }

    /** As Minecraft does, tickCount counts before tick() runs, so a cancelled tick still counts. */
    public void tick() {
        for (Entity entity : List.copyOf(entities)) {
            entity.tickCount++;
            entity.tick();
        }
    }

    /** The nearest player within distance blocks (any distance when negative), or null. */
    public Player getNearestPlayer(Entity entity, double distance) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Entity other : entities) {
            if (!(other instanceof Player player)) continue;
            double distanceSqr = player.distanceToSqr(entity);
            if (distanceSqr < best) {
                best = distanceSqr;
                nearest = player;
            }
        }
        return nearest;
    }
}
