/*
 * Reads a block entity's facing by reflectively calling its public getOrientation() and reading
 * the public facingDirection field of the object it returns. The method and field are looked up
 * once per runtime class and cached, so later calls only invoke them. Any lookup or invocation
 * failure, or a non-Direction value, yields null.
 */
package dev.nextstep.client.hologram;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Reads the facing direction of block entities exposing getOrientation() via cached reflection; null when unavailable. */
final class MiPlacementMatcher {
    private record Access(Method method, Field direction) {}
    /**
     * Keyed by the entity's runtime class; a class whose lookup fails is never stored, so it is
     * retried on every call.
     */
    private static final ConcurrentHashMap<Class<?>, Access> ACCESS = new ConcurrentHashMap<>();
    private MiPlacementMatcher() {}

    static Direction facing(BlockEntity entity) {
        if (entity == null) return null;
        try {
            var access = ACCESS.get(entity.getClass());
            if (access == null) {
                var method = entity.getClass().getMethod("getOrientation");
                access = new Access(method, method.getReturnType().getField("facingDirection"));
                ACCESS.put(entity.getClass(), access);
            }
            Object orientation = access.method().invoke(entity);
            Object direction = access.direction().get(orientation);
            return direction instanceof Direction value ? value : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }
}
