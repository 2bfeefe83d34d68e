package javax.wvcm;

/**
 * Stand-in (stubs/) for the JSR-147 controllable folder.
 */
public interface ControllableFolder extends Folder, ControllableResource {
}
