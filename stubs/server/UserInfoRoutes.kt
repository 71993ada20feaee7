// Part of the stand-in backend (see StubServer.kt): the userInfo endpoints.
package stubs.server

internal fun StubServer.userInfoRoutes() {
}
