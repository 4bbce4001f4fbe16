/*
 * Turns a backpack item stack into a View holding a storage id taken from its sophisticatedcore
 * data components, the live item handler reached by reflection through the backpack wrapper, and a
 * note explaining why no handler came back. Every call into the backpack mod goes through registry
 * lookups or reflection, so any failure collapses into a View with an empty id, a null handler and
 * the note backpack_api_unavailable instead of an exception.
 */
package dev.nextstep.inspection.inventory;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

final class BackpackReader {

    private BackpackReader() {
    }

    /**
     * The note is empty only when handler is non-null; storageId is empty on the uninitialized and
     * failure paths.
     */
    record View(String storageId, IItemHandler handler, String note) {
    }

    static View read(ItemStack stack) {
        try {
            Object linked = component(stack, "linked_storage_endpoint");
            Object uuid = component(stack, "storage_uuid");
            final String storageId;
            if (linked != null) {
                // A linked endpoint wins over the plain uuid, so backpacks linked to the same
                // group share one id and are deduplicated together by the caller.
                storageId = "sophisticated:group:" + linked.getClass().getMethod("groupId").invoke(linked);
            } else if (uuid instanceof UUID) {
                storageId = "sophisticated:uuid:" + uuid;
            } else {
                return new View("", null, "backpack_uninitialized");
            }
            Class<?> wrapperClass = Class.forName(
                    "net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper");
            Method existing = wrapperClass.getMethod("fromExistingData", ItemStack.class);
            // fromExistingData is static, hence the null receiver; an empty Optional means no
            // wrapper data exists for this stack yet.
            Optional<?> wrapper = (Optional<?>) existing.invoke(null, stack);
            if (wrapper.isEmpty()) {
                return new View(storageId, null, "backpack_open_once");
            }
            Object value = wrapper.get();
            Class<?> storageApi = Class.forName("net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper");
            Object handler = storageApi.getMethod("getInventoryHandler").invoke(value);
            if (handler instanceof IItemHandler inventory) {
                return new View(storageId, inventory, "");
            }
            return new View(storageId, null, "backpack_api_unavailable");
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            return new View("", null, "backpack_api_unavailable");
        }
    }

    /**
     * Yields null when no component type is registered under sophisticatedcore:path or the stack
     * lacks it, so an absent mod reads as uninitialized here.
     */
    private static Object component(ItemStack stack, String path) {
        DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(
                ResourceLocation.fromNamespaceAndPath("sophisticatedcore", path));
        return type == null ? null : stack.get(type);
    }
}
