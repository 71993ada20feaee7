// Part of the stand-in backend (see StubServer.kt): the identify endpoints.
package stubs.server

internal fun StubServer.identifyRoutes() {
}
