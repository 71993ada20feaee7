// Part of the stand-in backend (see StubServer.kt): the shop endpoints.
package stubs.server

internal fun StubServer.shopRoutes() {
}
