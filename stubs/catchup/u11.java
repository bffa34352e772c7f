// Stands in for Room's Migration.
package catchup;

public abstract class u11 {}
