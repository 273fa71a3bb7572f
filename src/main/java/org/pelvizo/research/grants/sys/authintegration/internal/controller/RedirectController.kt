package org.pelvizo.research.grants.sys.authintegration.internal.controller

import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.servlet.support.ServletUriComponentsBuilder

/**
 * The auth service sends a signed-in browser here; it goes on to the path it came from, on this host.
 */
@RestController
@RequestMapping("/api/v1/auth")
class RedirectController {

    @GetMapping("/redirect")
    fun redirect(@RequestParam returnTo: String): ResponseEntity<Void> =
        ResponseEntity.status(HttpStatus.FOUND)
            .location(ServletUriComponentsBuilder.fromCurrentContextPath().path(returnTo).build().toUri())
            .build()
}
