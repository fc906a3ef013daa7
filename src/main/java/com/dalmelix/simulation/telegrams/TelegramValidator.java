/*
 * Two-stage check of a telegram against an entity and its core, where returning false rejects the
 * telegram.
 */
package com.dalmelix.simulation.telegrams;

import com.dalmelix.simulation.core.Core;
import com.dalmelix.simulation.core.Entity;

public interface TelegramValidator {
    boolean syntaxCheck(Telegram telegram, Entity entity, Core core);

    boolean runtimeCheck(Telegram telegram, Entity entity, Core core);
}
