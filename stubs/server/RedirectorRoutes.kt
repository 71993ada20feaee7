// Part of the stand-in backend (see StubServer.kt): the redirector endpoints.
package stubs.server

internal fun StubServer.redirectorRoutes() {
}
