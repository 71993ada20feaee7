// Part of the stand-in backend (see StubServer.kt): the stamp endpoints.
package stubs.server

internal fun StubServer.stampRoutes() {
}
