/*
 * Holds one global, ordered list of TelegramValidator instances shared by all callers and runs a
 * telegram through them. Both checks stop at the first validator that returns false, so later
 * validators are not asked. With no validators registered, every telegram passes.
 */
package com.dalmelix.simulation.telegrams;

import com.dalmelix.simulation.core.Entity;

import java.util.LinkedList;
import java.util.List;

public class TelegramValidation {
    @SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
    protected static final List<TelegramValidator> validators = new LinkedList<>();

    public static void addValidator(TelegramValidator validator) {
        validators.add(validator);
    }

    public static void removeValidator(TelegramValidator validator) {
        validators.remove(validator);
    }

    public static void clearValidators() {
        validators.clear();
    }

    /**
     * The entity is dereferenced for its core on each validator call, so a null entity throws once
     * any validator is registered.
     */
    public static boolean syntaxCheck(Telegram telegram, Entity entity) {
        for (TelegramValidator validator : validators) {
            if (!validator.syntaxCheck(telegram, entity, entity.getCore()))
                return false;
        }
        return true;
    }

    public static boolean runtimeCheck(Telegram telegram, Entity entity) {
        for (TelegramValidator validator : validators) {
            if (!validator.runtimeCheck(telegram, entity, entity.getCore()))
                return false;
        }
        return true;
    }

    public static List<TelegramValidator> getValidators() {
        return validators;
    }
}
