// Part of the stand-in backend (see StubServer.kt): the stampRally endpoints.
package stubs.server

internal fun StubServer.stampRallyRoutes() {
}
