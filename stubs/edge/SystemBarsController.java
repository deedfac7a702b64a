// Stands in for AndroidX's WindowInsetsControllerCompat: the two bar calls the activities make.
package edge;

public interface SystemBarsController {

    void hideBars();

    void applyBarBehavior();
}
