// Stands in for Room's AutoMigrationSpec.
package catchup;

public interface i9 {}
