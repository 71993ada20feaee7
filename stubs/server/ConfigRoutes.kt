// Part of the stand-in backend (see StubServer.kt): the config endpoints.
package stubs.server

internal fun StubServer.configRoutes() {
}
