package org.bukkit.command;

/** Stand-in for the server API's PluginCommand. */
public class PluginCommand extends Command {
    private final String permission;
    private CommandExecutor executor;

    public PluginCommand(String name, String permission) {
        super(name);
        this.permission = permission;
    }

    public String getPermission() {
        return permission;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Null until setExecutor is called, unlike the server API, where the executor falls back to
     * the owning plug-in.
     */
    public CommandExecutor getExecutor() {
        return executor;
    }
}
