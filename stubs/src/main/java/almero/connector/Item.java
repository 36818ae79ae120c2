// Stand-in for the scanner's connector API (almero.connector), served by no registry.
package almero.connector;

/**
 * What extraction yields.
 */
public interface Item {
}
