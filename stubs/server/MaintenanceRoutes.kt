// Part of the stand-in backend (see StubServer.kt): the maintenance endpoints.
package stubs.server

internal fun StubServer.maintenanceRoutes() {
}
