// Stand-in for NeoForge's RegisterEvent (mod bus): the moment deferred entries are registered.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
}
