// Part of the stand-in backend (see StubServer.kt): the content endpoints.
package stubs.server

internal fun StubServer.contentRoutes() {
}
